/*
 * Declares an empty class, holding no fields, methods or state.
 */
package com.brabera.zaishengzhan.data.json;

public class SpecialOffers {
}
