/*
 * Presenter class for the become-member screen; it declares no members.
 */
package com.dalvinor.automecanica.ui.client.becomeMember;

public class BecomeMemberPresenter {
}
