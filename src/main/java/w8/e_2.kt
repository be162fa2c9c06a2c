/*
 * Declares the empty interface e_2, which a_2, b_2 and j_2 extend.
 */
package w8

@c9.b_2
@SinceKotlin("1.3")
@f_2
interface e_2
