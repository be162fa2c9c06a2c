package optin

@Retention(AnnotationRetention.BINARY)
@Deprecated(
    message = "This annotation has been replaced by `@RequiresOptIn`",
    replaceWith = ReplaceWith("RequiresOptIn", "androidx.annotation.RequiresOptIn"),
)
@Target(AnnotationTarget.ANNOTATION_CLASS)
public annotation class OptInRequirement(
    /**
     * Sets the required severity level.
     *
     * There are two levels of severity to choose from: [WARNING] and [ERROR] (default).
     */
    public val level: Level = Level.ERROR
) {
    /**
     * The severity of the message produced when the experimental API is used, in other words, when
     * it's referenced or overridden.
     */
    public enum class Level {
        /**
         * Require API consumers to explicitly opt-in to use this experimental API, otherwise
         * all API usages generate warnings.
         */
        WARNING,

        /**
         * Require API consumers to explicitly opt-in to use this experimental API, otherwise
         * all API usages generate errors.
         */
        ERROR
    }
}
