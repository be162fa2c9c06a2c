/*
 * Pairs a feature type with an integer API version; equality compares both.
 */
package app.canvas

data class Feature(val type: FeatureType, val apiVersion: Int)
