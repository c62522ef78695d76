/*
 * A Sized value holding a float size that defaults to 0.
 */
package app.layout

class Padding( val size: Float=0f ) : Sized {}
