/*
 * Serializable marker type with no fields or methods, so its instances carry no data.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class FridayChat implements Serializable{

}
