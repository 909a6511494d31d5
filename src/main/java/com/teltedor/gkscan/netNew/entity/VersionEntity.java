package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Version-check reply; no caller reads a field of it.
 */
public class VersionEntity extends NetBaseEntity {
}
