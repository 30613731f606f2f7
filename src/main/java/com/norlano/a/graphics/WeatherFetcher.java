package com.norlano.a.graphics;

import com.norlano.base.scene.graphics.json.JsonArray;
import com.norlano.base.scene.graphics.json.JsonObject;
import com.norlano.lw.weather.Conditions;
import com.norlano.lw.weather.Reading;
import com.norlano.lw.weather.Report;

import java.util.Calendar;

/**
 * Runs one fetch per start and hands the result, or null on failure, to settings.setForecast at
 * the end.
 */
class WeatherFetcher extends Thread{

	/**
	 * Reset to null at the start of each run; a null report here is what triggers the World
	 * Weather Online fallback.
	 */
	Report weather = null;

	String cityName;
	
	final WeatherScene settings;
	
	WeatherFetcher(WeatherScene scene){
		settings = scene;
	}
		
	/**
	 * If we are using OpenWeatherMaps, and we don't have a valid city code
	 * for our current lat/long, then this method will do that lookup for us.
	 * @return True if we successfully looked up the city ID.
	 */
	private boolean lookupCityId(){
		boolean lookedUpCity = false;
		try{
			// cnt=1 asks for a single nearest match, so only index 0 of "list" is read.
			JsonObject response = HttpFetcher.fetch("http://api.openweathermap.org/data/2.5/find?lat=" + settings.lat + "&lon=" + settings.lon + "&cnt=1&APPID=YOUR_OPENWEATHERMAP_APP_ID");

            if(response.getInt("count") > 0){
	            JsonArray results = response.getArray("list");
	            JsonObject city = results.get(0);

	            String cityNumber = String.valueOf(city.getLong("id"));
	            WeatherScene.extraInfo = city.getString("name");
	
	            if(cityNumber == null || cityNumber.equals("")){
		            lookedUpCity = false;
	            }else{
		            // Once set, run skips the lookup on later starts because it only looks up when
		            // locationQuery is empty.
		            settings.locationQuery = cityNumber;
		            lookedUpCity = true;
	            }
            }else{
            	lookedUpCity = false;  //We don't have data from the server.
            }
		}catch(Exception e){
			// Any network or parsing error leaves locationQuery unchanged, so the next run tries
			// the lookup again.
			lookedUpCity = false;  //We don't have data from the server.
		}
		return lookedUpCity;
	}
	
	/**
	 * Convert OpenWeatherMaps condition codes to one of our own.
	 * @param ref the weather condition id
	 * @return A textual representation of the condition type.
	 */
	public String openWeatherDescription(int ref){
		// Codes not listed return an empty string, not null.
		String hr = "";
		switch(ref){

			case 200: hr="Scattered Thunderstorms"; break;
			case 201: hr="Thunderstorm"; break;
			case 202: hr="Thunderstorm"; break;
			case 210: hr="Thunderstorm"; break;
			case 211: hr="Thunderstorm"; break;
			case 212: hr="Thunderstorm"; break;
			case 221: hr="Thunderstorm"; break;
			case 230: hr="Thunderstorm"; break;
			case 231: hr="Thunderstorm"; break;
			case 232: hr="Thunderstorm"; break;

			case 300: hr="Freezing Drizzle"; break;
			case 301: hr="Light Rain"; break;
			case 302: hr="Rain"; break;
			case 310: hr="Light Rain"; break;
			case 311: hr="Rain"; break;
			case 312: hr="Storm"; break;
			case 321: hr="Chance of Storm"; break;

			case 500: hr="Scattered Showers"; break;
			case 501: hr="Scattered Showers"; break;
			case 502: hr="Chance of Rain"; break;
			case 503: hr="Light Rain"; break;
			case 504: hr="Rain"; break;
			case 511: hr="Rain and Snow"; break;
			case 520: hr="Rain"; break;
			case 521: hr="Storm"; break;
			case 522: hr="Storm"; break;

			case 600: hr="Chance of Snow"; break;
			case 601: hr="Light Snow"; break;
			case 602: hr="Snow"; break;
			case 611: hr="Rain and Snow"; break;
			case 621: hr="Snow Showers"; break;

			case 701: hr="Mist"; break;
			case 711: hr="Smoke"; break;
			case 721: hr="Haze"; break;
			case 731: hr="Dust"; break;
			case 741: hr="Fog"; break;

			case 800: hr="Clear"; break;
			case 801: hr="Mostly Sunny"; break;
			case 802: hr="Partly Cloudy"; break;
			case 803: hr="Overcast"; break;
			case 804: hr="Overcast"; break;

			case 900: hr="Storm"; break;
			case 901: hr="Storm"; break;
			case 902: hr="Storm"; break;
			case 903: hr="Clear"; break;
			case 904: hr="Clear"; break;
			case 905: hr="Clear"; break;
			case 906: hr="Hail"; break;

			case 1000: hr="Hail Thunderstorm";break;
			case 1001: hr="Snow Thunderstorm";break;

		}
		return hr;
	}

	/**
	 * Convert World Weather Online codes to one of our own.
	 * @param p The World Weather Online weather code.
	 * @return the textual representation of the condition.
	 */
	public String worldWeatherDescription(int p) {

		// Codes not listed return an empty string, not null.
		String cond = "";

		switch(p){
			case 113: cond="Clear";break;
			case 116: cond="Partly Sunny";break;
			case 119: cond="Cloudy";break;
			case 122: cond="Overcast";break;
			case 143: cond="Mist";break;
			case 176: cond="Chance of Rain";break;
			case 179: cond="Chance of Snow";break;
			case 182: cond="Sleet";break;
			case 185: cond="Hail";break;	
			case 200: cond="Chance of TStorm";break;
			case 227: cond="Flurries";break;
			case 230: cond="Snow";break;
			case 248: cond="Fog";break;
			case 260: cond="Fog";break;
			case 263: cond="Freezing Drizzle";break;
			case 266: cond="Freezing Drizzle";break;
			case 281: cond="Hail";break;			
			case 284: cond="Hail";break;
			case 293: cond="Scattered Showers";break;
			case 296: cond="Scattered Showers";break;
			case 299: cond="Chance of Rain";break;
			case 302: cond="Chance of Storm";break;
			case 305: cond="Chance of Storm";break;
			case 308: cond="Storm";break;
			case 311: cond="Hail";break;
			case 314: cond="Hail";break;
			case 317: cond="Sleet";break;
			case 320: cond="Sleet";break;
			case 323: cond="Snow Showers";break;
			case 326: cond="Snow Showers";break;
			case 329: cond="Snow Showers";break;
			case 332: cond="Flurries";break;
			case 335: cond="Snow";break;
			case 338: cond="Snow";break;
			case 350: cond="Hail";break;
			case 353: cond="Showers";break;
			case 356: cond="Rain";break;
			case 359: cond="Storm";break;
			case 362: cond="Sleet";break;
			case 365: cond="Sleet";break;
			case 368: cond="Snow Showers";break;
			case 371: cond="Snow";break;
			case 374: cond="Sleet";break;
			case 377: cond="Hail";break;
			case 386: cond="Thunderstorm";break;
			case 389: cond="Thunderstorm";break;
			case 392: cond="Snow Thunderstorm";break;
			case 395: cond="Snow Thunderstorm";break;
		}
		return cond;
	}
	
	@Override
	public void run(){
		
		//First we check if we have a city code to use with OpenWeatherMaps.  If we do not, we need to look up
		//the city code with our lat/long.
		if(settings.locationQuery.equals("")){
			// The return value is not used; success shows up below as a non-empty locationQuery.
			lookupCityId();
		}
		
		weather = null;
		
		if(settings.cacheValid || settings.mode == 1){

			//If we have a location query, we should use that.  Otherwise, we need to fall back on world weather online.
			if (!settings.locationQuery.equals("") && settings.lastPreference != 2){

				// savedMode 0 marks OpenWeatherMap as the source; the fallback sets 1.
				WeatherScene.savedMode = 0;
				boolean success = false;
			    weather = new Report();
			    
				/**
				 * First call - fetches basic weather info (current conditions, and sunrise/sunset).
				 */
				String urlString = "http://api.openweathermap.org/data/2.5/weather?id=" + settings.locationQuery + "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
				boolean gotData = false;
				try{
					JsonObject response = HttpFetcher.fetch(urlString);
	
					JsonObject main = response.getObject("main");

		            weather.setConditions(new Conditions());
					// Kelvin to Celsius, truncated toward zero by the cast: 293.9 K gives 20.
					weather.getConditions().setTemperature((int)(main.getDouble("temp") - 273.15f));
	
					// Nested so that missing sunrise or sunset data does not lose the temperature
					// already stored.
					try{
						JsonObject sys = response.getObject("sys");
						
						long tRise = sys.getLong("sunrise");
						long tSet = sys.getLong("sunset");

						Calendar time = Calendar.getInstance();
						// The API gives Unix seconds and Calendar takes milliseconds; hours and
						// minutes come out in the device's default time zone.
						time.setTimeInMillis(tRise*1000);
	
						// Minutes since midnight, e.g. 06:45 gives 405.
						int sunrise = (time.get(Calendar.HOUR_OF_DAY)*60) + time.get(Calendar.MINUTE);
	
						String them;
						// Zero-pads to "HH:MM", e.g. hour 6 and minute 5 give "06:05".
						if((time.get(Calendar.HOUR_OF_DAY)) < 10){them = "0" + time.get(Calendar.HOUR_OF_DAY) + ":";}
						else{them = time.get(Calendar.HOUR_OF_DAY) + ":";}
						if(time.get(Calendar.MINUTE) < 10){them = them + "0" + time.get(Calendar.MINUTE);}
						else{them = them + time.get(Calendar.MINUTE);}
						WeatherScene.label = them;
	
						time.setTimeInMillis(tSet*1000);
						int sunset = (time.get(Calendar.HOUR_OF_DAY)*60) + time.get(Calendar.MINUTE);
						settings.sunPosition.setSunTimes(sunrise, sunset);
	
						if((time.get(Calendar.HOUR_OF_DAY)) < 10){them = "0" + time.get(Calendar.HOUR_OF_DAY) + ":";}
						else{them = time.get(Calendar.HOUR_OF_DAY) + ":";}
						if(time.get(Calendar.MINUTE) < 10){them = them + "0" + time.get(Calendar.MINUTE);}
						else{them = them + time.get(Calendar.MINUTE);}
						WeatherScene.extraText = them;
						
					}catch(Exception r){
						//If we couldn't get this data, it's ok, we can carry on.
					}
					
					//Condition code (weather.id) stuff.
					try {
				
						JsonArray weatherConditions = response.getArray("weather");
						// An empty "weather" array throws here, so success stays false and the
						// first forecast day supplies the summary instead.
						int conditionCode = weatherConditions.get(0).getInt("id");

						if (weatherConditions.size() > 0) {

						    JsonObject weatherCondition;
		
						    // group flags. default is false, we set it to true when found
						    boolean fThunder = false;
						    boolean fSnow = false;
						    boolean fRain = false;
						    boolean fHail = false;
						    
						    for (int i = 0; i < weatherConditions.size(); i++){
						    	
						        weatherCondition = weatherConditions.get(i);
				
						        // Integer division gives the code group: 2 is thunder, 3 drizzle,
						        // 5 rain, 6 snow, e.g. 531 / 100 = 5.
						        if (weatherCondition.getInt("id") / 100 == 2){
						        	fThunder = true;
		
						        }
						        if (weatherCondition.getInt("id") / 100 == 6){
						            fSnow = true;
		
						        }
						        if (weatherCondition.getInt("id") / 100 == 3 || weatherCondition.getInt("id") / 100 == 5){
						            fRain = true;  //Drizzle or Rain
		
						        }
						        if (weatherCondition.getInt("id") == 906) {
						        	fHail = true;
		
						        }
						    }
		
						    // build compound condition labels
						    conditionCode = (fThunder && fSnow)? 1001 : conditionCode;  //thunderstorm and snow
						    // Order matters: a later match overrides the one above, so thunder
						    // with rain always ends as 232. 1000 and 1001 are local codes that
						    // only openWeatherDescription understands.
						    conditionCode = (fThunder && fHail)? 1000 : conditionCode;  //thunderstorm and hail
						    conditionCode = (fThunder && fRain)? 232 : conditionCode;  //thunderstorm and rain
		
						}
						
						weather.getConditions().setSummary(openWeatherDescription(conditionCode));
						
						//Used below, so we don't overwrite the label.
						success = true;
						
					} catch (Exception e) {
					}
					// Set even if condition parsing failed; only a failed fetch or a missing
					// "main" object skips the forecast call.
					gotData = true;
				}catch(Exception r){
					//No one told me the data would be invalid...
				}

				
				/**
				 * Second call - fetches the daily forecast.
				 */
				if(gotData){
					
				    urlString = "http://api.openweathermap.org/data/2.5/forecast/daily?id=" + settings.locationQuery + "&cnt=7&APPID=YOUR_OPENWEATHERMAP_APP_ID";
				    gotData = false;
				    
					try{

						JsonObject forecast = HttpFetcher.fetch(urlString);
						
						forecast.toString();

						// "cod" is compared as a string.
						if(forecast.getString("cod").equals("200")){

							JsonArray entries = forecast.getArray("list");
									
							for(int day=0; day<entries.size(); day++){
								JsonObject entry = entries.get(day);
								JsonObject tempArray = entry.getObject("temp");
								float low = (float) tempArray.getDouble("min");
								low -= 273.15f;
								float high = (float) tempArray.getDouble("max");
								high -= 273.15f;
								
								JsonArray weatherConditions = entry.getArray("weather");
								int cond = weatherConditions.get(0).getInt("id");

							    if (weatherConditions.size() > 0) {
	
							    	JsonObject weatherCondition;
	
							        // group flags. default is false, we set it to true when found
									boolean fThunder = false;
									boolean fSnow = false;
									boolean fRain = false;
									boolean fHail = false;
								    
								    for (int i = 0; i < weatherConditions.size(); i++){
								    	
								        weatherCondition = weatherConditions.get(i);
						
								        if (weatherCondition.getInt("id") / 100 == 2){
								        	fThunder = true;

								        }
								        if (weatherCondition.getInt("id") / 100 == 6){
								            fSnow = true;

								        }
								        if (weatherCondition.getInt("id") / 100 == 3 || weatherCondition.getInt("id") / 100 == 5){
								            fRain = true;  //Drizzle and rain

								        }
								        if (weatherCondition.getInt("id") == 906) {
								        	fHail = true;

								        }
								    }
	
								    // build compound condition labels
								    cond = (fThunder && fSnow) ? 1001 : cond;  //thunderstorm and snow
								    cond = (fThunder && fHail) ? 1000 : cond;  //thunderstorm and hail
								    cond = (fThunder && fRain) ? 232 : cond;  //thunderstorm and rain
	
								}
	
							    weather.getReadings().add(new Reading());
							    // The daily high goes into setHigh and the low into
							    // setLow; the fallback branch uses the same pairing.
							    weather.getLatest().setHigh((int)high);
							    weather.getLatest().setLow((int)low);
							    weather.getLatest().setLabel(openWeatherDescription(cond));
							    
							    
							    //If we did not get our current conditions above, carry on.
							    if(day==0 && !success){
							    	// On the first day, stands in for the current summary when the
							    	// condition parsing above did not succeed.
							    	if(weather.getConditions() == null){
							    		weather.setConditions(new Conditions());
							    		weather.getConditions().setTemperature((int)high);
							    	}
							    	weather.getConditions().setSummary(openWeatherDescription(cond));
							    	success = true;
							    }
	
							}
							
							// A successful forecast clears the failure count used for API key
							// selection in the fallback.
							settings.refreshCount=0;
							gotData = true;
		
						}else{
							gotData = false;
						}
					}catch(Exception r){
						gotData = false;
					}
					
				}
				
				if(!gotData){
					// A failed forecast discards the whole report, including current conditions,
					// so the fallback runs.
					weather = null;
				}
				
			}
			
			//If we could not get any usable weather out of the forecast data or if we have no location query, fall back on world weather online.
			if(weather == null){
				
				// Now in Unix seconds plus 129600 s, which is 36 hours.
				settings.timeOffset = (System.currentTimeMillis()/1000L) + 129600L;
				
				WeatherScene.savedMode = 1;  //This is our fallback, so mode = 1.
				String urlString = "http://api.worldweatheronline.com/free/v1/weather.ashx?q=" + settings.lat + ","+ settings.lon +"&num_of_days=5&format=json&key=";
				String key;
				
				//Pick the API key.
				if(settings.cacheValid){
					// clientId is used unless mode is 1 and earlier attempts failed; then a random
					// endpoints entry is used, and after more than two failures accountId.
					key = settings.clientId;
					if(settings.refreshCount != 0 && settings.mode == 1){
						// Math.random() * length truncates to an index from 0 to length - 1, so
						// endpoints must not be empty.
						key = settings.endpoints[(int)(Math.random() * settings.endpoints.length)];  
						if(settings.refreshCount > 2){
		                	key = settings.accountId;
						}
					}
				}else{
					key =  settings.endpoints[(int)(Math.random() * settings.endpoints.length)];  
					if(settings.refreshCount > 2){
						key = settings.accountId;
					}
				}
				urlString = urlString + key;
				// With an empty key no request is made and weather stays null.
				if(!key.equals("")){
					
					try{
						JsonObject response = HttpFetcher.fetch(urlString);
						response.toString();
						
						JsonObject json = response.getObject("data");
						// The error flag only counts the failure; parsing continues, and if it
						// succeeds the count is reset below.
						if(json.getBoolean("error")){
							settings.refreshCount ++;
						}
			
						JsonArray weatherArray = json.getArray("current_condition");
						JsonObject conditionsObj = weatherArray.get(0);
									
						weather = new Report();
				      
	                    weather.setConditions(new Conditions());
						// Values arrive as strings; a non-numeric value throws, and the catch sets
						// weather back to null.
						weather.getConditions().setTemperature(Integer.valueOf(	conditionsObj.getString("temp_C")));
               
						weather.getConditions().setSummary(worldWeatherDescription(Integer.valueOf(conditionsObj.getString("weatherCode"))));
	                    
						weatherArray	 = json.getArray("weather");
						for(int i=0;i<weatherArray.size();i++){
							JsonObject day = weatherArray.get(i);
							weather.getReadings().add(new Reading());
							weather.getLatest().setHigh(Integer.valueOf(	day.getString("tempMaxC")));
							weather.getLatest().setLow(Integer.valueOf(	day.getString("tempMinC")));
							weather.getLatest().setLabel(worldWeatherDescription(Integer.valueOf(	day.getString("weatherCode"))));
						}
						
						settings.refreshCount = 0;
						
					}catch(Exception e){
						weather = null;
					}
				}
				
				if(weather == null){
					// Failure resets lastPreference to 0.
					settings.lastPreference = 0;
				}else{
					settings.lastPreference = settings.preference; //Our preference has succeeded!
				}
			}
		}
		
		if(settings.cacheValid){
			// checkStale runs whether or not this run fetched anything.
			settings.checkStale();
			
		}
		
		try{
			if(weather != null){
				// Also covers a success on the OpenWeatherMap path, which does not set
				// lastPreference itself.
				settings.lastPreference = settings.preference;
			}

			// Receives null when every source failed; exceptions from it are swallowed.
			settings.setForecast(weather);
		}catch(Exception r){
		}
	}
}
