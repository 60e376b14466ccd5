/*
 * Declares a class with no fields, methods or state.
 */
package com.fenvavik.pro.Mobile;

public class DatePickerFragment
{
}
