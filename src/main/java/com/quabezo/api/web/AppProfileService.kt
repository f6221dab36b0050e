/*
 * Retrofit endpoint that loads an AppProfile from app/{id}/config, sending the token as a query
 * parameter.
 */
package com.quabezo.api.web

import com.quabezo.models.api.config.AppProfile
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AppProfileService {

	@GET("app/{id}/config")
	suspend fun getAppProfile(
		@Path("id") id: Int,
		@Query("token") token: String
	): AppProfile
}
