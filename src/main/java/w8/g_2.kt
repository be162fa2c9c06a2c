/*
 * Lists four g_2 constants, and c_2.b defaults its kind parameter to UNKNOWN.
 */
package w8

@c9.b_2
@SinceKotlin("1.3")
@f_2
enum class g_2 {
    @c9.b_2
    AT_MOST_ONCE,

    @c9.b_2
    AT_LEAST_ONCE,

    @c9.b_2
    EXACTLY_ONCE,

    @c9.b_2
    UNKNOWN
}
