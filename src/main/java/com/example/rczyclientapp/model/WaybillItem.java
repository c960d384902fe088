package com.example.rczyclientapp.model;

/**
 * One waybill of a ShipInf (no field is read by the app).
 */
public class WaybillItem {
}
