/**
 * Declares no fields or methods; PKITest never refers to it.
 */
class PKITest$1 {
}
