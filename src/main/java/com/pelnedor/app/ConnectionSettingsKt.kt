/*
 * Preference keys ConnectionSettings reads from the "usva" store.
 */
@file:JvmName("ConnectionSettingsKt")

package com.pelnedor.app

const val KEY_CONFIG = "config"

/**
 * Must be true for a saved config to win.
 */
const val KEY_CONFIG_MINE = "config_user_supplied"

const val KEY_TRANSPORT = "transport"

const val KEY_COUNTRY = "country"
