/*
 * Top-level configuration object that Gson maps from the app config JSON, with one member per
 * feature section keyed by its serialized name.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SDKAppConfig {
	@SerializedName("ad")
	@Expose
	public Ad ad;

	@SerializedName("nordedex_rewards")
	@Expose
	public NordedexRewards nordedexRewards;

	@SerializedName("evtenia")
	@Expose
	public EvteNia evtenia;

	@SerializedName("o_auth")
	@Expose
	public OAuth oAuth;

	@SerializedName("branch")
	@Expose
	public Branch branch;

	@SerializedName("achievement")
	@Expose
	public Achievement achievement;

	/**
	 * Typed as Object, so Gson fills it with generic maps, lists, strings, numbers and booleans
	 * instead of a dedicated class.
	 */
	@SerializedName("game")
	@Expose
	public Object game;

	@SerializedName("try_n_buy")
	@Expose
	public TryNBuy tryNBuy;

	@SerializedName("in_app_purchase")
	@Expose
	public InAppPurchase inAppPurchase;

	@SerializedName("nordedex_shop")
	@Expose
	public NordedexShop nordedexShop;

	@SerializedName("nordedex_lottery")
	@Expose
	public NordedexLottery nordedexLottery;

	/**
	 * The three lists start empty so that a missing key leaves an empty list rather than null; a
	 * key present with a null value still sets the field to null.
	 */
	@SerializedName("analytics")
	@Expose
	public List<Analytic> analytics = new ArrayList<Analytic>();
	@SerializedName("leaderboard")
	@Expose
	public List<Leaderboard> leaderboard = new ArrayList<Leaderboard>();

	@SerializedName("push")
	@Expose
	public List<Push> push = new ArrayList<Push>();

}
