/*
 * Empty presenter class for the turn provider screen, holding no state.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turnProvider;

public class TurnProviderPresenter {
}
