package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Reply of the account-deletion phone check; no caller reads a field of it.
 */
public class LogOutPhoneBean extends NetBaseEntity {
}
