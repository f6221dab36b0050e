package com.quabezo.ui.helper.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Size;

import com.quabezo.models.api.common.JVBean;

import java.util.List;
import java.util.Map;

/**
 * One helper per kind of page. It turns an id, path segments or query params into a BeanInfo, an
 * Intent or direct navigation. Unparseable input gives null, and open returns false when nothing
 * was opened.
 */
public interface OpenPathHelper {
    /**
     * Crée un objet {@link JVBean.BeanInfo} correspondant.
     */
    JVBean.BeanInfo getBeanInfo(int id, Map<String, String> params);

    /**
     * Crée un {@link Intent} pour ouvrir une page seulement à partir de l'id "classique".
     */
    Intent getIntentForClassicUri(Context context, @Size(min = 2) List<String> pathParts, Map<String, String> params);

    /**
     * Crée l'intent permettant d'ouvrir une activity correspondant aux paramètres.
     */
    Intent getIntent(Context context, int id, Map<String, String> params);

    /**
     * Si l'objet a besoin du code pour chercher.
     * Permet de savoir s'il faut précharger l'objet pour trouver le code.
     */
    boolean needsCode();

    /**
     * Permet de savoir si l'objet est un identifiant "de vieux".
     * Par exemple les identifiants à 4 chiffres d'articles etc.
     */
    boolean isOldId(List<String> pathParts);

    /**
     * Crée un {@link Intent} pour ouvrir une page à partir des params uniquement (sans id).
     */
    Intent getIntent(Context context, Map<String, String> params);

    /**
     * Ouvre la page correspondant aux paramètres.
     */
    boolean open(Activity activity, int id, Map<String, String> params, String origin);
}
