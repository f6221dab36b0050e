/*
 * Turns API JSON into model objects, choosing a concrete class per object from its numeric
 * "category" and "type" fields. Two Gson instances cooperate: baseGson knows only date, targeting
 * and asset adapters, while getGson layers the polymorphic deserializers on top of a copy of it.
 * The dispatch helpers call baseGson with a concrete class, so deserializing a subclass never
 * re-enters the polymorphic deserializer registered for its parent. The full instance is built
 * once, on the first getGson call, and cached in a static field.
 */
package com.quabezo.api.utils;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quabezo.R;
import com.quabezo.models.api.ads.Targeting;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.articles.Folder;
import com.quabezo.models.api.articles.GuideHighTech;
import com.quabezo.models.api.articles.LogBook;
import com.quabezo.models.api.articles.Preview;
import com.quabezo.models.api.articles.Test;
import com.quabezo.models.api.articles.TestHighTech;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.DalreMexContent;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.common.Summary;
import com.quabezo.models.api.config.Asset;
import com.quabezo.models.api.config.Assets;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.GameRelease;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.review.PersonalReview;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.ReviewedGame;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.api.user.User;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.api.videos.VideoChronicle;
import com.quabezo.models.api.wikis.Wiki;

import app.support.FrenchDateUtils;
import org.threeten.bp.OffsetDateTime;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JVGsonConverter {
  /**
   * Built lazily by getGson and reused afterwards; null until the first call.
   */
  private static Gson gson;

  /**
   * Non-object input yields a fresh empty Article. Otherwise the "type" value picks the subclass,
   * for example 56 gives Test and both 53 and 67 give Folder. A missing "type" key makes get
   * return null, so getAsInt throws NullPointerException.
   */
  private static Article toArticle(JsonElement json) {
    Article bean = new Article();
    if (json instanceof JsonObject) {
      switch (((JsonObject) json).get("type").getAsInt()) {
        case 55:
          // baseGson has no Article deserializer, so parsing here cannot loop back into
          // articleDeserializer.
          bean = baseGson.fromJson(json, Preview.class);
          break;
        case 56:
          bean = baseGson.fromJson(json, Test.class);
          break;
        case 57:
          bean = baseGson.fromJson(json, LogBook.class);
          break;
        case 76:
          bean = baseGson.fromJson(json, TestHighTech.class);
          break;
        case 77:
          bean = baseGson.fromJson(json, GuideHighTech.class);
          break;
        case 74:
        case 104:
          bean = baseGson.fromJson(json, Wiki.class);
          break;
        case 53:
        case 67:
          bean = baseGson.fromJson(json, Folder.class);
          break;
        default:
          bean = baseGson.fromJson(json, Article.class);
          break;
      }
    }
    return bean;
  }

  /**
   * Category 13 goes through toVideo, 50 becomes News and 51 goes through toArticle. Any other
   * category, or non-object input, leaves an empty JVContentBean.
   */
  private static JVContentBean toContentBean(JsonElement json) {
    JVContentBean bean = new JVContentBean();
    if (json instanceof JsonObject) {
      switch (((JsonObject) json).get("category").getAsInt()) {
        case 13:
          bean = toVideo(json);
          break;
        case 50:
          bean = baseGson.fromJson(json, News.class);
          break;
        case 51:
          bean = toArticle(json);
          break;
        default:
          break;
      }
    }
    // Runs for every branch, so each nested child of the result is flagged as a child whatever
    // subclass was chosen.
    if (bean.getChildren() != null) {
      for (JVContentBean child : bean.getChildren()) {
        child.setChild(true);
      }
    }
    return bean;
  }

  /**
   * Type 19 gives VideoChronicle and any other type gives Video. Non-object input returns null
   * rather than an empty bean.
   */
  private static Video toVideo(JsonElement json) {
    if (json instanceof JsonObject) {
      switch (((JsonObject) json).get("type").getAsInt()) {
        case 19:
          return baseGson.fromJson(json, VideoChronicle.class);
        default:
          return baseGson.fromJson(json, Video.class);
      }
    }
    return null;
  }

  /**
   * Dates travel as strings through FrenchDateUtils in both directions. nullSafe makes a JSON null
   * read as null and a null value write as JSON null, so the two methods never see null.
   */
  private static final TypeAdapter<OffsetDateTime> valueAdapter = new TypeAdapter<OffsetDateTime>() {
    @Override
    public void write(JsonWriter writer, OffsetDateTime value) throws IOException {
      writer.value(FrenchDateUtils.formatIsoDateTime(value));
    }

    @Override
    public OffsetDateTime read(JsonReader reader) throws IOException {
      return FrenchDateUtils.parseOffsetDateTime(reader.nextString());
    }
  }.nullSafe();

  /**
   * Flattens a flat object of strings into a key-to-value map. A JSON null yields an empty
   * Targeting, and any failure, such as a nested object where a string is expected, is logged and
   * also yields an empty Targeting.
   */
  private static final JsonDeserializer<Targeting> targetingDeserializer =
      (json, typeOfT, context) -> {
        try {
          if (json.isJsonNull()) {
            return new Targeting();
          }

          JsonObject jsonObject = json.getAsJsonObject();

          Map<String, Object> data = new ArrayMap<>(jsonObject.size());
          for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            if (!entry.getValue().isJsonNull()) {
              // Values are split on '|': "a" is stored as the String "a", and "a|b" as the list
              // [a, b]. A value made only of separators, such as "|", splits into zero parts, so
              // its key is dropped.
              String valueString = entry.getValue().getAsString();
              String[] split = valueString.split("\\|");
              if (split.length == 1) {
                data.put(key, valueString);
              } else if (split.length > 1) {
                data.put(key, Arrays.asList(split));
              }
            }
          }

          return new Targeting(data);
        } catch (Exception e) {
          e.printStackTrace();
          FirebaseCrashlytics.getInstance()
              .log(json.toString() + " " + e.getMessage());
          return new Targeting();
        }
      };

  private static final JsonDeserializer<Article> articleDeserializer =
      (json, typeOfT, context) -> toArticle(json);
  /**
   * Category 8 becomes GameRelease when a "releaseMachines" key is present and Game otherwise.
   * Categories 13, 50 and 51 are handled by toContentBean, and anything else stays a plain JVBean.
   */
  private static final JsonDeserializer<JVBean> beanDeserializer =
      (json, typeOfT, context) -> {
        JVBean bean = new JVBean();
        if (json instanceof JsonObject) {
          switch (((JsonObject) json).get("category").getAsInt()) {
            case 8:
              bean =
                  JVGsonConverter.baseGson.fromJson(
                      json,
                      ((JsonObject) json).has("releaseMachines")
                          ? GameRelease.class
                          : Game.class);
              break;
            case 13:
            case 50:
            case 51:
              bean = toContentBean(json);
              break;
            default:
              break;
          }
        }

        return bean;
      };

  private static final JsonDeserializer<JVContentBean> contentBeanDeserializer =
      (json, typeOfT, context) -> toContentBean(json);
  private static final JsonDeserializer<Video> videoDeserializer =
      (json, typeOfT, context) -> toVideo(json);
  /**
   * The review fields are read by hand. "reviewText" goes through the full context, so adapters
   * registered in getGson apply to it. The remaining fields are read by baseGson, and the review
   * is attached afterwards.
   */
  private static final JsonDeserializer<ReviewedGame> reviewedGameDeserializer =
      (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();
        PersonalReview review =
            new PersonalReview(
                jsonObject.get("reviewId").getAsInt(),
                jsonObject.get("mark").getAsInt(),
                (DalreMexContent)
                    context.deserialize(jsonObject.get("reviewText"), DalreMexContent.class));

        ReviewedGame reviewedGame = JVGsonConverter.baseGson.fromJson(json, ReviewedGame.class);
        reviewedGame.setReview(review);
        return reviewedGame;
      };

  /**
   * Maps each top-level key to a list of beans. Each value is wrapped in Content so the JVBean
   * polymorphic deserializer from the full Gson runs on every element.
   */
  private static class SummaryAdapter
      implements JsonSerializer<Summary>, JsonDeserializer<Summary> {
    private static final Type contentType = new TypeToken<Content<JVBean>>() {}.getType();

    @Override
    public Summary deserialize(
        JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      if (json.isJsonNull()) {
        return null;
      }

      Summary summary = new Summary();

      for (Map.Entry<String, JsonElement> entries :
          json.getAsJsonObject().entrySet()) {
        String key = entries.getKey();
        Content<JVBean> content = context.deserialize(entries.getValue(), contentType);
        // A null value under a key is still recorded, as null data for that key.
        summary.setData(key, content == null ? null : content.getData());
      }

      return summary;
    }

    @Override
    public JsonElement serialize(
        Summary src, Type typeOfSrc, JsonSerializationContext context) {
      if (src == null) {
        return JsonNull.INSTANCE;
      }

      JsonObject result = new JsonObject();

      Multimap<String, JVBean> categories = src.getCategories();
      if (categories != null) {
        for (Map.Entry<String, Collection<JVBean>> entry :
            categories.asMap().entrySet()) {
          String key = entry.getKey();
          Collection<JVBean> value = entry.getValue();
          Content<JVBean> content = null;

          if (value != null) {
            // The Content is created with a null first argument and a copied list, mirroring the
            // shape that deserialize reads back.
            content = new Content<>(null, new ArrayList<JVBean>(value));
          }

          result.add(key, context.serialize(content, contentType));
        }
      }
      return result;
    }
  }

  /**
   * Registered as a hierarchy adapter, so typeOfT may be a subclass of Reviews; passing it to
   * baseGson preserves that subclass. The user average is read separately and set last, replacing
   * whatever baseGson put in the users field.
   */
  private static final JsonDeserializer<Reviews> reviewsDeserializer =
      (json, typeOfT, context) -> {
        JsonObject jsonObject = json.getAsJsonObject();

        JsonElement userReviewAverage = jsonObject.get("userReviewAverage");
        JsonElement userReviewAverageDecimal = jsonObject.get("userReviewAverageDecimal");

        Review users = null;
        if (userReviewAverage != null && !userReviewAverage.isJsonNull()) {
          // Only built when "userReviewAverage" is present and non-null; the decimal is added only
          // when that key is also present.
          users = new Review(-1, userReviewAverage.getAsInt(), R.color.orange);
          if (userReviewAverageDecimal != null
              && !userReviewAverageDecimal.isJsonNull()) {
            users.setUserReviewDecimal(userReviewAverageDecimal.getAsFloat());
          }
        }

        Reviews reviews = JVGsonConverter.baseGson.fromJson(json, typeOfT);

        if (reviews.getTest() != null) {
          reviews.getTest().setType(R.color.red);
        }

        if (reviews.getPreview() != null) {
          reviews.getPreview().setType(-1);
        }

        if (reviews.getUser() != null) {
          reviews.getUser().setType(R.color.yellow);
        }

        reviews.setUsers(users);
        return reviews;
      };

  /**
   * Static fields initialize in textual order, so valueAdapter and targetingDeserializer must stay
   * above this field to be non-null when registered here.
   */
  private static final Gson baseGson =
      new GsonBuilder()
          .registerTypeAdapter(OffsetDateTime.class, valueAdapter)
          .registerTypeAdapter(Targeting.class, targetingDeserializer)
          .registerTypeAdapter(Assets.class, new AssetsAdapter())
          .create();

  /**
   * Stores assets in a Table whose row is the asset kind ("css" or "js") and whose column is the
   * asset name, and converts it back to one array per kind.
   */
  private static class AssetsAdapter
      implements JsonDeserializer<Assets>, JsonSerializer<Assets> {
    private static final Type assetListType =
        new TypeToken<List<Asset>>(){}.getType();

    private Map<String, Asset> indexAssetsByName(
        final JsonDeserializationContext context,
        final @Asset.Type String type,
        final JsonObject jo
    ) {
      final List<Asset> assets = context.deserialize(jo.get(type), assetListType);
      // uniqueIndex throws IllegalArgumentException when two assets share a name, and
      // NullPointerException when the key is missing and the list is null.
      return Maps.uniqueIndex(assets, Asset.GET_NAME);
    }

    private JsonElement serializeAssetRow(
        final JsonSerializationContext context,
        final @Asset.Type String type,
        final Table<String, String, Asset> assets
    ) {
      // A kind with no assets has an empty row, which serializes as an empty array.
      final Map<String, Asset> subTable = assets.row(type);
      return context.serialize(subTable.values(), assetListType);
    }

    @Override
    public Assets deserialize(
        final JsonElement src, final Type t, final JsonDeserializationContext c
    ) throws JsonParseException {
      final Table<String, String, Asset> table = HashBasedTable.create();
      final JsonObject jo = (JsonObject) src;
      table.row("css").putAll(
          indexAssetsByName(c, "css", jo)
      );
      table.row("js").putAll(
          indexAssetsByName(c, "js", jo)
      );
      return new Assets(table);
    }

    @Override
    public JsonElement serialize(
        final Assets src, final Type t, final JsonSerializationContext c
    ) {
      if (src == null) {
        return JsonNull.INSTANCE;
      }

      final JsonObject json = new JsonObject();

      final Table<String, String, Asset> table = src.getAssets();
      json.add("css", serializeAssetRow(c, "css", table));
      json.add("js", serializeAssetRow(c, "js", table));

      return json;
    }
  }

  /**
   * Only the Context given on the first call is used, to build UserDeserializer; later calls
   * return the cached instance and ignore their argument.
   */
  public static Gson getGson(Context context) {
    if (gson == null) {
      gson =
          baseGson
              .newBuilder()
              .registerTypeAdapter(JVBean.class, beanDeserializer)
              .registerTypeAdapter(JVContentBean.class, contentBeanDeserializer)
              .registerTypeAdapter(Article.class, articleDeserializer)
              .registerTypeAdapter(Video.class, videoDeserializer)
              .registerTypeAdapter(Summary.class, new SummaryAdapter())
              .registerTypeAdapter(ReviewedGame.class, reviewedGameDeserializer)
              .registerTypeHierarchyAdapter(Reviews.class, reviewsDeserializer)
              .registerTypeAdapter(User.class, new UserDeserializer(context))
              .create();
    }

    return gson;
  }

  /**
   * After normal parsing, narrows the user's excluded machine ids to those accepted by the
   * predicate from Machine.
   */
  private static class UserDeserializer implements JsonDeserializer<User> {
    private final Predicate<Integer> importantIdPredicate;

    public UserDeserializer(Context context) {
      importantIdPredicate = Machine.importandIdPredicate(context);
    }

    @Override
    public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      // baseGson is used because it has no User adapter, which keeps this from recursing.
      User user = baseGson.fromJson(json, typeOfT);
      Set<Integer> importantMachines = user.getExcludedMachines();
      if (importantMachines != null) {
        final Collection<Integer> available =
            Collections2.filter(importantMachines, importantIdPredicate);
        // True when at least one id fails the predicate. In that case the fixed id 171740 is added
        // to the narrowed set, so for ids {1, 2} where only 1 passes, the result is {1, 171740}.
        final boolean onlySupported =
            Iterables.any(importantMachines, Predicates.not(importantIdPredicate));

        // Copy available collection so it is not linked to a filter
        final Set<Integer> machines = new ArraySet<>();
        machines.addAll(available);
        if (onlySupported) {
          machines.add(171740);
        }
        user.setExcludedMachines(machines);
      }
      return user;
    }
  }
}
