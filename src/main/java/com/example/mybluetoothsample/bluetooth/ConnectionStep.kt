package com.example.mybluetoothsample.bluetooth

/**
 * 연결 단계를 정의하는 열거형
 */
enum class ConnectionStep {
    /**
     * Listed in connection order. ordinal and compareTo follow this declaration order.
     */
    DISCONNECTED,
    CONNECTING,
    DISCOVERING_SERVICES,
    AUTHENTICATING,
    COMPLETED
}
