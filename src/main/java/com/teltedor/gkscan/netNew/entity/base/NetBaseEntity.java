/*
 * Empty base type whose only effect is to make every subclass implement Serializable.
 */
package com.teltedor.gkscan.netNew.entity.base;

import java.io.Serializable;

public class NetBaseEntity implements Serializable{
}
