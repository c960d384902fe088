/*
 * Holds a driver name, vehicle number, tax source and a list of waybill items.
 */
package com.example.rczyclientapp.model;

import java.util.List;

public class ShipInf {
    public String driverName;
    public String vehicleNumber;
    public int taxSource;

    public List<WaybillItem> waybillData;
}
