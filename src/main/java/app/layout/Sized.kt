/*
 * Empty marker interface; Padding is the shown type implementing it.
 */
package app.layout

interface Sized {}
