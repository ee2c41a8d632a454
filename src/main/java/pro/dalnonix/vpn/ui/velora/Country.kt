package pro.dalnonix.vpn.ui.velora

/** ISO code that the flag emoji at the start of a server's name spells: "🇩🇪 Frankfurt" → "DE". */
fun countryOf(remarks: String): String? {
    val s = remarks.trimStart()
    if (s.isEmpty()) return null
    val first = s.codePointAt(0)
    val second = if (Character.charCount(first) < s.length) s.codePointAt(Character.charCount(first)) else 0
    val letters = 0x1F1E6..0x1F1FF
    if (first !in letters || second !in letters) return null
    return "${'A' + (first - 0x1F1E6)}${'A' + (second - 0x1F1E6)}"
}
