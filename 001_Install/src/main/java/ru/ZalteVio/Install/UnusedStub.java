/*
 * Declares a package-private class with no fields or methods.
 */
package ru.ZalteVio.Install;

class UnusedStub {}
