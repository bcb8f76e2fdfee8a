/*
 * Declares a package-private class with no members.
 */
package ru.ZalteVio.Install;

class ReservedPlaceholder {

}
