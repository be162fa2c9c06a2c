/*
 * Declares c_2, whose four methods yield h_2, a_2 or i_2 values.
 */
package w8

@c9.b_2
@SinceKotlin("1.3")
@f_2
interface c_2 {
    @c9.b_2
    fun a(): h_2

    @c9.b_2
    fun <R> b(
        lambda: Function<R>,
        kind: g_2 = g_2.UNKNOWN
    ): a_2

    @c9.b_2
    fun c(value: Any?): h_2

    @c9.b_2
    fun d(): i_2
}
