package com.dalvinor.automecanica.data.entity;

/**
 * Parameter type of DetailRequestContract.Presenter.getData, which does not read it.
 */
public class RequestTowing {
}
