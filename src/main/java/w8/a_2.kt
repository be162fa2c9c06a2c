/*
 * Declares a_2, an empty interface extending e_2 and returned by c_2.b.
 */
package w8

@c9.b_2
@SinceKotlin("1.3")
@f_2
interface a_2 : e_2
