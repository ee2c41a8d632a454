package pro.dalnonix.vpn.ui.velora

/**
 * Временная отметка.
 * Не Compose-state — чтение/запись не вызывают рекомпозицию.
 */
private object Pulse { @Volatile var at: Long = 0L }
