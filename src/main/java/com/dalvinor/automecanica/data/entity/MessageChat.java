/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.dalvinor.automecanica.data.entity;

public class MessageChat {

}
