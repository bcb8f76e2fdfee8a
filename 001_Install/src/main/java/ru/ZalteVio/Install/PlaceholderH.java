package ru.ZalteVio.Install;

// Empty placeholder class.
class PlaceholderH
{
}
