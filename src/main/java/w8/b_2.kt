/*
 * Declares b_2, an empty interface extending e_2 and returned by j_2.a.
 */
package w8

@c9.b_2
@SinceKotlin("1.3")
@f_2
interface b_2 : e_2
