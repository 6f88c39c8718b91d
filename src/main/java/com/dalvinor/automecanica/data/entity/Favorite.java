package com.dalvinor.automecanica.data.entity;

import com.dalvinor.automecanica.data.remote.response.ServiceProviderResponse;

/**
 * One favourite garage from get_favorites: the same JSON shape as a provider.
 */
public class Favorite extends ServiceProviderResponse {
}
