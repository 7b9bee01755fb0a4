package com.mellenor.service;

import com.google.gson.Gson;
import com.mellenor.Constant;

import org.androidannotations.annotations.EBean;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.GsonConverter;

/**
 * 创建访问服务器接口 (model.rpc.*Service) 的 Retrofit 代理, 使用 Gson 转换 JSON。
 */
@EBean(scope = EBean.Scope.Singleton)
public class RetrofitWrapper {

	/**
	 * The server address is read from Constant.SERVER on every request, not once here, so a
	 * server set after the services were created (the override file read at start-up) is used.
	 * The services' paths start with "/", so the trailing slash of Constant.SERVER is dropped.
	 */
	private static final Endpoint SERVER = new Endpoint() {
		@Override
		public String getUrl() {
			String url = Constant.SERVER;
			while (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			return url;
		}

		@Override
		public String getName() {
			return "server";
		}
	};

	public <T> T getNetService(Class<T> service) {
		return builder().build().create(service);
	}

	public <T> T getNetService(Class<T> service, Client client) {
		return builder().setClient(client).build().create(service);
	}

	private RestAdapter.Builder builder() {
		return new RestAdapter.Builder().setEndpoint(SERVER)
				.setConverter(new GsonConverter(new Gson()));
	}
}
