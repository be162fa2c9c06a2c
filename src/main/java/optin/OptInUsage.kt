/*
 * Deprecated annotation that names the opt-in marker classes whose API the annotated element uses;
 * the deprecation points callers to androidx OptIn instead.
 */
package optin

import kotlin.reflect.KClass

@Retention(AnnotationRetention.BINARY)
@Deprecated(
    message = "This annotation has been replaced by `@OptIn`",
    replaceWith = ReplaceWith("OptIn", "androidx.annotation.OptIn"),
)
/**
 * BINARY retention keeps it in class files but hides it from runtime reflection; it applies to
 * classes, members, accessors, parameters, files and type aliases.
 */
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY, AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.CONSTRUCTOR, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FILE,
    AnnotationTarget.TYPEALIAS)
public annotation class OptInUsage(
    /**
     * Classes that declare API marked with the opt-in requirements.
     */
    public vararg val markerClass: KClass<out Annotation>
)
