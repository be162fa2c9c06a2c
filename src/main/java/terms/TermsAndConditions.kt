package terms

/** Model storing states related to terms and conditions */
data class TermsAndConditions(var terms: Boolean = false, var conditions: Boolean = false)
