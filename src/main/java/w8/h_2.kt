/*
 * Declares h_2, an empty interface extending j_2 and returned by c_2.a and c_2.c.
 */
package w8

@c9.b_2
@SinceKotlin("1.3")
@f_2
interface h_2 : j_2
