package com.example.mybluetoothsample.presentation.navigation

/**
 * アプリケーション内の画面（ルート）を定義するsealedクラス。
 *
 * ナビゲーションのエンドポイントとして使用され、画面ごとに一意のルート文字列を持ちます。
 *
 * @property route 画面の一意なルート文字列。
 */
sealed class Screen(val route: String) {
    /**
     * アプリケーションのメイン画面を表すシングルトンオブジェクト。
     *
     * ナビゲーションの起点となります。
     */
    object Main : Screen("main")

    /**
     * ターゲットデバイスのMACアドレス設定画面を表すシングルトンオブジェクト。
     *
     * ユーザーが保存されているMACアドレスを管理し、アクティブなデバイスを選択できる画面です。
     */
    object TargetDeviceSettings : Screen("target_device_settings")
}
