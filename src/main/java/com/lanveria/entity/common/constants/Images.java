/*
 * Declares an empty class with no fields or methods.
 */
package com.lanveria.entity.common.constants;

public class Images {
}
