/*
 * Carries a receiver state id with lists of source user states and capability restrictions.
 */
package app.canvas

data class StatesChangedEventArgs(val receiverStateID:String, val sourceUserStates:List<SourceUserState>,val canvasCapabilities:List<CapabilityRestriction>)
