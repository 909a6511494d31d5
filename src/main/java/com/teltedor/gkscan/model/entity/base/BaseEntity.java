package com.teltedor.gkscan.model.entity.base;

import java.io.Serializable;

/**
 * Empty base type of the app's entities; subclasses become java.io.Serializable by extending it,
 * so they can travel in Intent extras.
 */
public class BaseEntity implements Serializable {
}
