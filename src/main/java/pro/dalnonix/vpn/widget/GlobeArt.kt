/*
 * Draws a world globe into a new ARGB bitmap, shading each country polygon from the borders.json
 * asset in an orthographic projection. lands() parses the asset once and keeps the result in a
 * shared cache that centerOf and draw both read. draw picks the view centre from the exit country
 * and the optional starting point, fills and outlines every country, and can add a lifted
 * great-circle arc with two endpoint dots. It then fades the left part of the bitmap with an alpha
 * gradient mask.
 */
package pro.dalnonix.vpn.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Векторный глобус на чистом Canvas.
 * Проекция — ортографическая, центрируется на стране выхода (по ISO в borders.json)
 * или на середине между from и ней.
 *
 * [draw] рисует страны глобуса + (опц.) дугу from→страна и точки концов,
 * сверху — маска прозрачности (плавный fade слева). Возвращает готовый Bitmap для виджета.
 */
object GlobeArt {

    /**
     * Each ring is a flat array of points stored as longitude then latitude, while lat and lon
     * hold the country's centre point.
     */
    private class Land(val iso: String, val lat: Double, val lon: Double, val rings: List<DoubleArray>)

    /**
     * Colours are packed ARGB; toInt() is needed because literals with a high alpha byte don't fit
     * in Int.
     */
    private const val LAND = 0xD62C3546.toInt()
    private const val LINE = 0x8268758F.toInt()
    private const val ACC = 0xFFE8455A.toInt()

    /**
     * Holds whatever the first lands() call produced, even an empty list, so a failed parse is
     * never retried.
     */
    private var cache: List<Land>? = null

    /**
     * Expects an array of objects where "c" is the [lat, lon] centre, "r" is a list of rings of
     * [lon, lat] pairs, and "i" is the ISO code.
     */
    private fun lands(ctx: Context): List<Land> = cache ?: run {
        val out = ArrayList<Land>(180)
        try {
            val text = ctx.assets.open("borders.json").bufferedReader().use { it.readText() }
            val arr = JSONArray(text)
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val c = o.getJSONArray("c")
                val r = o.getJSONArray("r")
                val rings = ArrayList<DoubleArray>(r.length())
                for (k in 0 until r.length()) {
                    val ring = r.getJSONArray(k)
                    val flat = DoubleArray(ring.length() * 2)
                    for (p in 0 until ring.length()) {
                        val pt = ring.getJSONArray(p)
                        flat[p * 2] = pt.getDouble(0)
                        flat[p * 2 + 1] = pt.getDouble(1)
                    }
                    rings.add(flat)
                }
                // optString gives an empty code when "i" is missing, so such a land never matches
                // an exit ISO.
                out.add(Land(o.optString("i"), c.getDouble(0), c.getDouble(1), rings))
            }
        } catch (_: Throwable) {
        }
        // After any exception the lands parsed so far are cached and returned, and a partly read
        // file keeps only the complete entries.
        cache = out
        out
    }

    /** Центр страны по ISO-коду локации (берём из borders). */
    fun centerOf(ctx: Context, iso: String?): Pair<Double, Double>? =
        iso?.let { code -> lands(ctx).firstOrNull { it.iso == code }?.let { it.lat to it.lon } }

    /**
     * [dim] — приглушённый вид: без подсветки страны выхода и без дуги.
     */
    fun draw(
        ctx: Context,
        w: Int,
        h: Int,
        exitIso: String?,
        from: Pair<Double, Double>? = null,
        dim: Boolean = false,
    ): Bitmap {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val to = centerOf(ctx, exitIso)
        // The view centre is the plain average of from and the exit centre. Example: from (55, 37)
        // and exit (52, 13) give (53.5, 25). If there is no pair, the exit centre is used, and
        // failing that a fixed point.
        val lat0 = Math.toRadians(if (from != null && to != null) (from.first + to.first) / 2 else to?.first ?: 52.0)
        val lon0 = Math.toRadians(if (from != null && to != null) (from.second + to.second) / 2 else to?.second ?: 20.0)
        // R чуть больше половины холста → глобус выходит за края виджета.
        val r = Math.min(w, h) * 0.5 * 2.15
        val cx = w / 2f
        val cy = h / 2f

        val landPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 1.2f }
        val path = Path()

        for (land in lands(ctx)) {
            // Highlighting is turned off in dim mode even when the ISO matches.
            val isExit = !dim && exitIso != null && land.iso == exitIso
            for (ring in land.rings) {
                path.reset()
                var moved = false
                var i = 0
                // Points on the far side are skipped, so the path joins the visible points
                // directly and still closes into a polygon.
                while (i < ring.size) {
                    val xy = project(lat0, lon0, cx, r, cy, ring[i + 1], ring[i], 1.0)
                    if (xy != null) {
                        if (!moved) {
                            path.moveTo(xy[0], xy[1]); moved = true
                        } else path.lineTo(xy[0], xy[1])
                    }
                    i += 2
                }
                if (moved) {
                    path.close()
                    landPaint.color = if (isExit) 0x82E8455A.toInt() else if (dim) 0x822C3546.toInt() else LAND
                    canvas.drawPath(path, landPaint)
                    linePaint.color = if (isExit) ACC else if (dim) 0x4168758F else LINE
                    canvas.drawPath(path, linePaint)
                }
            }
        }

        if (from != null && to != null && !dim) {
            // Дуга from→exit по большой окружности, приподнята к середине.
            val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = Math.max(2.5f, w / 150f); color = ACC; strokeCap = Paint.Cap.ROUND }
            val ap = Path()
            val a = unitVector(from.first, from.second); val b = unitVector(to.first, to.second)
            // The dot product is clamped to [-1, 1] because rounding could push it just outside
            // the range and make acos return NaN.
            val omega = acos(max(-1.0, min(1.0, a[0] * b[0] + a[1] * b[1] + a[2] * b[2])))
            var started = false
            for (idx in 0..80) {
                val t = idx / 80.0
                // These are spherical interpolation weights. When the two points coincide, omega
                // is 0 and the linear weights avoid dividing by sin(0). At t = 0.5 both weights
                // equal sin(omega/2)/sin(omega).
                val s1 = if (omega == 0.0) 1 - t else sin((1 - t) * omega) / sin(omega)
                val s2 = if (omega == 0.0) t else sin(t * omega) / sin(omega)
                val x = a[0] * s1 + b[0] * s2; val y = a[1] * s1 + b[1] * s2; val z = a[2] * s1 + b[2] * s2
                // Normalising keeps asin's argument within range, because the linear fallback
                // weights do not produce a unit vector.
                val n = Math.sqrt(x * x + y * y + z * z)
                val la = Math.toDegrees(asin(z / n)); val lo = Math.toDegrees(atan2(y / n, x / n))
                // The radius scale runs from 1.0 at both ends to 1.11 at t = 0.5, which lifts the
                // middle of the arc off the surface.
                val alt = 1.0 + sin(t * PI) * 0.11
                // Visibility is tested on the surface point, so a lifted point is dropped only
                // when the ground point under it is hidden.
                project(lat0, lon0, cx, r, cy, la, lo, alt)?.let { (px, py) ->
                    if (!started) {
                        ap.moveTo(px, py); started = true
                    } else ap.lineTo(px, py)
                }
            }
            if (started) canvas.drawPath(ap, arc)
            val dp = Paint(Paint.ANTI_ALIAS_FLAG)
            // The start dot is white and the exit dot accent-coloured and slightly larger. Both
            // radii grow with width above their minimums.
            project(lat0, lon0, cx, r, cy, from.first, from.second, 1.0)?.let { (x, y) -> dp.color = 0xFFFFFFFF.toInt(); canvas.drawCircle(x, y, Math.max(3.5f, w / 130f), dp) }
            project(lat0, lon0, cx, r, cy, to.first, to.second, 1.0)?.let { (x, y) -> dp.color = ACC; canvas.drawCircle(x, y, Math.max(4f, w / 115f), dp) }
        }

        // Маска прозрачности — левая часть виджета плавно уходит в прозрачность.
        val mask = Paint().apply {
            // DST_IN keeps the pixels already drawn, scaled by the mask's alpha. Alpha rises from
            // 0 at x = 0 to 0x66 at 55% of the gradient's length and reaches full at 0.58·w.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            shader = LinearGradient(0f, 0f, w * 0.58f, 0f,
                intArrayOf(0x00FFFFFF, 0x66FFFFFF, 0xFFFFFFFF.toInt()),
                floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP)
        }
        // Only the left 0.58 of the width is masked, and the rest of the bitmap stays unchanged.
        canvas.drawRect(0f, 0f, w * 0.58f, h.toFloat(), mask)
        return bmp
    }

    // ── математика (ортографическая проекция) ──────────────────────────────
    private fun project(lat0: Double, lon0: Double, cx: Float, r: Double, cy: Float, lat: Double, lon: Double, rMul: Double): FloatArray? {
        val phi = Math.toRadians(lat); val lam = Math.toRadians(lon)
        // cosc is the cosine of the angular distance from the view centre, and a negative value
        // means the point is on the back hemisphere.
        val cosc = sin(lat0) * sin(phi) + cos(lat0) * cos(phi) * cos(lam - lon0)
        if (cosc < 0) return null // невидимая сторона
        val rr = r * rMul
        val x = rr * cos(phi) * sin(lam - lon0)
        val y = rr * (cos(lat0) * sin(phi) - sin(lat0) * cos(phi) * cos(lam - lon0))
        // Screen y grows downward, so the projected y is subtracted from the centre.
        return floatArrayOf((cx + x).toFloat(), (cy - y).toFloat())
    }

    /**
     * The vector points to lon 0 on the equator for x, to lon 90 on the equator for y, and to the
     * north pole for z.
     */
    private fun unitVector(lat: Double, lon: Double): DoubleArray {
        val phi = Math.toRadians(lat); val lam = Math.toRadians(lon)
        return doubleArrayOf(cos(phi) * cos(lam), cos(phi) * sin(lam), sin(phi))
    }
}
