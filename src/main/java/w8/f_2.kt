/*
 * Defines the annotation f_2, kept in class files and included in generated docs.
 */
package w8

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@o8.b1_2
@SinceKotlin("1.3")
annotation class f_2
