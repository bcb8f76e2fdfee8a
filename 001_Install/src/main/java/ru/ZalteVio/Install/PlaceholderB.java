package ru.ZalteVio.Install;

// Empty placeholder class.
class PlaceholderB
{
}
