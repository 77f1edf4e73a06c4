package com.caltefen.photoeditor_core.collage;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

import java.util.Iterator;

/**
 * коллекция описаний коллажей
 */
public interface ICollageDescrCollection extends IPicturesToolsCollection, Iterable<ICollageDescription>
{
	

	/**
	 * Включить/ выключить Рандом
	 * 
	 * @param pChecked */
	public abstract void setRandom(boolean pChecked);

	/**
	 * Получить описание коллажа по id
	 * 
	 * @param pCollID
	 * @return */
	public abstract ICollageDescription getCollageDescrByID(int pCollID);

	/**
	 * Получить описание коллажа по имени
	 * 
	 * @param pCollName
	 * @return */
	public ICollageDescription getCollageDescrByName(String pCollName);

	/**
	 * получить описание коллажа по номеру
	 * 
	 * @param pCollNum
	 * @return */
	public ICollageDescription getCollageDescrByNum(int pCollNum);
	
	public Iterator<ICollageDescription> iterator();
}
