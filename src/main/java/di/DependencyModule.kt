/*
 * Defines the top-level module value from AppModuleDeclaration plus fixed arguments.
 */
package di

import ff.c_2

val module = c_2.b(false, false, AppModuleDeclaration, 3, null)
