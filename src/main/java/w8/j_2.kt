/*
 * Declares j_2, extending e_2, with one method turning a Boolean into b_2.
 */
package w8

@c9.b_2
@SinceKotlin("1.3")
@f_2
interface j_2 : e_2 {
    @c9.b_2
    @f_2
    fun a(booleanExpression: Boolean): b_2
}
