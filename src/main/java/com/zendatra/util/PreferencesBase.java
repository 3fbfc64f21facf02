/*
 * Caches typed settings read from the SharedPreferences that PreferencesHelper supplies.
 * Subclasses register each setting's type and default with add, then call reload, which reads
 * every registered name into values_; the typed getters read only from that cache, and set updates
 * the cache and writes through the helper. Boolean, String and Integer are stored natively, while
 * Double, Long, enums and JSONObject are stored as strings and converted back on read. Until
 * reload runs, the getters return null.
 */
package com.zendatra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendatra.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PreferencesBase {

	private final Context 				context_;
	private final PreferencesHelper 	helper_;
	
	/**
	 * Registered type per name; read and set dispatch on it, so set needs its key registered here.
	 */
	private Map<String, Class<?>> 		preferences_ 	= new HashMap<>();
	private Map<String, Object>			defaults_		= new HashMap<>();
	private Map<String,Object> 			values_ 		= new HashMap<>();
	
	public PreferencesBase(final Context context_) {
		this.context_ = context_;
		helper_ = new PreferencesHelper(context_);
	}
	
	public void add(final Class<?> type_, final String name_, final Object defaultValue_) {
		preferences_.put(name_, type_);
		defaults_.put(name_, defaultValue_);
	}

	/**
	 * These return null for a name not loaded yet, and throw ClassCastException if the cached
	 * value has another type.
	 */
	protected Integer getInt(final String name_) 	{ return (Integer)		values_.get(name_); }
	protected Long    getLong(final String name_) 	{ return (Long) 		values_.get(name_); }
	protected Double  getDouble(final String name_)	{ return (Double) 		values_.get(name_); }
	protected String  getString(final String name_) { return (String) 		values_.get(name_); }

	protected JSONObject getJSON(final String name_) {
		final Object value_ = values_.get(name_);
		if ( value_ == null ) return null;

		// A String here is parsed on every call and not cached back; text that fails to parse
		// gives null.
		if ( value_ instanceof String )
			return tryMakeJSON((String)values_.get(name_));

		return ((JSONObject) values_.get(name_));
	}

	private JSONObject tryMakeJSON(final String json_) {
		JSONObject json = null;

		try {
			json = new JSONObject(json_);
		} catch (Exception e) {
			json = null;
		}

		return json;
	}
	protected Boolean getBoolean(final String name_) {
		return (Boolean) values_.get(name_);
	}

	protected boolean getBoolean(final String name_, final boolean default_) {
		final Object object_ = values_.get(name_);
		// Falls back to default_ when the name is absent from the cache, for example before
		// reload.
		return object_ == null ? default_ : (boolean)object_;
	}

	protected Enum<?> getEnum(final String name_) {
		return (Enum<?>) values_.get(name_);
	}

	private void init() {
		// A fresh map is built, so the cache holds only registered names with their currently
		// stored values.
		this.values_ = new HashMap<>();
		
		final SharedPreferences preferences_ = helper_.getPreferences();
		for (final String name_ : this.preferences_.keySet() ) 
			values_.put(name_, read(preferences_, name_));
	}
	
	public void reload() {
		init();
	}
	
	public PreferencesHelper getHelper() { return helper_; }

	protected void set(final String key_, final Object value_) {

		// key_ must have been registered with add; otherwise type_ is null and the dispatch below
		// throws NullPointerException.
		final Class<?> type_ = preferences_.get(key_);
		// The cache is updated before persisting, so it changes even if the write below throws.
		values_.put(key_, value_);

		// Boolean and Integer values are unboxed, so null throws for those types, while the
		// string-backed types persist null.
		if ( type_.isAssignableFrom(Boolean.class) )
			helper_.setBoolean(key_, (boolean)value_);
			
		else if ( type_.isAssignableFrom(String.class) )
			helper_.setString(key_, (String)value_);
		
		else if ( type_.isAssignableFrom(Double.class) )
			helper_.setString(key_, value_ == null ?  null : value_.toString());
		
		else if ( type_.isAssignableFrom(Long.class) ) 
			helper_.setString(key_, value_ == null ? null : value_.toString());
			
		else if ( type_.isAssignableFrom(Integer.class) )
			helper_.setInt(key_, (int)value_);
			
		else if ( type_.isEnum() )
			helper_.setString(key_, value_ == null ? null : ((Enum<?>) value_).name());

		else if ( type_.isAssignableFrom(JSONObject.class) )
			helper_.setString(key_, value_ == null ? null : value_.toString());


		else throw new RuntimeException("Unhandled type: " + type_);
	}
	
	private Object read(final SharedPreferences preferences_, final String name_) {
		// Defaults for Boolean and Integer names are unboxed, so they must be non-null.
		final Class<?> type_ = this.preferences_.get(name_);
		
		// -------------------------------------------------- Boolean ---------------------------------------------------
		if ( type_.isAssignableFrom(Boolean.class) )
			return preferences_.getBoolean(name_, (boolean)defaults_.get(name_));

		// --------------------------------------------------- String ---------------------------------------------------
		else if ( type_.isAssignableFrom(String.class) )
			return preferences_.getString(name_, (String)defaults_.get(name_));
		
		// ------------------------------------------------- Double ----------------------------------------------------
		else if ( type_.isAssignableFrom(Double.class) ) {
			final Double default_ = (Double) defaults_.get(name_);
			final String result_ = preferences_.getString(name_, default_ == null ? null : default_.toString());
			// A stored "2.5" becomes 2.5; stored text that is not a number throws
			// NumberFormatException.
			return result_ != null ? Double.parseDouble(result_) : null;
		}
		
		// -------------------------------------------------- Long ---------------------------------------------------
		else if ( type_.isAssignableFrom(Long.class) ) {
			final Long default_ = (Long) defaults_.get(name_);
			final String result_ = preferences_.getString(name_, default_ == null ? null : default_.toString());
			return result_ != null ? Long.parseLong(result_) : null;
		}
		
		// ------------------------------------------------- Integer -------------------------------------------------
		else if ( type_.isAssignableFrom(Integer.class) ) 
			return preferences_.getInt(name_, (Integer) defaults_.get(name_));

		// --------------------------------------------------- JSON ---------------------------------------------------
		else if ( type_.isAssignableFrom(JSONObject.class) ) {
			final Object default_ = defaults_.get(name_);
			final String result_ = preferences_.getString(name_, default_ == null ? null : default_.toString());
			return result_ != null ? new JSONObject(result_) : result_;
		}

		// ---------------------------------------------------- Enum ---------------------------------------------------
		else if ( type_.isEnum() ) {
			final Enum<?>  default_ = (Enum<?>) defaults_.get(name_);
			final String result_ = preferences_.getString(name_, default_ == null ? null : default_.name());
			// Matched by exact constant name; a stored name with no matching constant yields null.
			return result_ != null ? getEnum(type_, result_) : null;
		}
		
		else throw new RuntimeException("Unhandled type: " + type_);
	}
	
	private <T extends Enum<T>> T getEnum(final Class<?> type_, final String name_) {
		// The unchecked cast only lets getEnumConstants return T[] so the constants' names can be
		// compared.
		final Class<T> enumType_ = castEnum(type_);
		final T[] consts_ = enumType_.getEnumConstants();
		for (final T t_ : consts_) 
			if ( t_.name().equals(name_) ) 
				return t_;
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private <T extends Enum<T>> Class<T> castEnum(final Class<?> class_) { return (Class<T>)class_; }

	protected Context getContext() { return context_; }
}
