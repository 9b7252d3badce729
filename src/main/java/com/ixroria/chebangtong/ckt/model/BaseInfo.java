/*
 * Serializable holder for a vehicle's basic attributes, so an instance can be passed whole through
 * an Intent extra or a Bundle. Every field, numeric ones included, is a String with a getter and a
 * setter.
 */
package com.ixroria.chebangtong.ckt.model;

import java.io.Serializable;

/**
 * 车辆基本信息
 */
public class BaseInfo implements Serializable
{
	/**
	 * Fixed at 1, so a serialized instance still reads back after fields are added or removed.
	 * Fields missing from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;

	private String brand;
	/**
	 * Kept as text and never parsed, so units and formatting are whatever the source supplied.
	 */
	private String displacement;
	private String carseries;
	private String model;
	private String color;
	private String gearboxtype;
	private String oiltype;
	private String emission;
	private String protime;
	/**
	 * Mileage is also text, so it must be parsed before any numeric comparison.
	 */
	private String mileage;

	public String getBrand()
	{
		return brand;
	}

	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	public String getDisplacement()
	{
		return displacement;
	}

	public void setDisplacement(String displacement)
	{
		this.displacement = displacement;
	}

	public String getCarseries()
	{
		return carseries;
	}

	public void setCarseries(String carseries)
	{
		this.carseries = carseries;
	}

	public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public String getGearboxtype()
	{
		return gearboxtype;
	}

	public void setGearboxtype(String gearboxtype)
	{
		this.gearboxtype = gearboxtype;
	}

	public String getOiltype()
	{
		return oiltype;
	}

	public void setOiltype(String oiltype)
	{
		this.oiltype = oiltype;
	}

	public String getEmission()
	{
		return emission;
	}

	public void setEmission(String emission)
	{
		this.emission = emission;
	}

	public String getProtime()
	{
		return protime;
	}

	public void setProtime(String protime)
	{
		this.protime = protime;
	}

	public String getMileage()
	{
		return mileage;
	}

	public void setMileage(String mileage)
	{
		this.mileage = mileage;
	}
}
