/*
 * Declares an empty final class with no fields or methods.
 */
package com.example.mybluetoothsample;

public final class BluetoothApplication_ComponentTreeDeps {
}
