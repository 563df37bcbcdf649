/*
 * The sealed root of every grammar node kind; being sealed, it limits subclasses to this package
 * and module.
 */
package grammar

sealed class Grammar
