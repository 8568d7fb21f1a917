/*
 * Application class for this game, inheriting all behaviour from PhoenixApplication unchanged.
 */
package com.elritia.rugbyleague17;

import com.elritia.phoenix.PhoenixApplication;

public class RugbyLeagueApp extends PhoenixApplication {

}
