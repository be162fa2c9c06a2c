/*
 * Declares a top-level function a taking a c_2 receiver lambda, published on the JVM as class d_2.
 */
@file:JvmName("d_2")

package w8

@c9.b_2
@c9.f_2
@SinceKotlin("1.3")
@f_2
fun a(builder: c_2.() -> Unit) {

}
