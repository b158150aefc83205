package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.ActionTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ApplicationInstance;

import java.lang.reflect.Type;
import java.util.List;

public class ApplicationStructure extends NavigationHandler {
    @SerializedName("items")
    @Expose
    public List<NavigationItem> navigationItems;

    @Override
    public GsonBuilder createBaseGsonBuilder() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(ActionTypeAdapter.FACTORY);
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return MainActivity.class;
    }

    public ApplicationStructure() {
        this.type = HandlerType.Home;
        this.handlerName = "home";
    }

    @Override
    public GsonBuilder createGsonBuilder() {
        // Deserialize into this instance instead of creating a new one
        return createBaseGsonBuilder().registerTypeAdapter(ApplicationStructure.class, new InstanceCreator<ApplicationStructure>() {
            @Override
            public ApplicationStructure createInstance(Type type) {
                return ApplicationStructure.this;
            }
        });
    }

    @Override
    public FeedParser getParser() {
        return new StructureParser();
    }

    @Override
    public boolean hasData() {
        return true;
    }

    public boolean hasContent() {
        return this.navigationItems != null && this.navigationItems.size() > 0;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = super.getIntent(context);
        intent.setFlags(872415232);
        intent.putExtra("appKey", ApplicationInstance.getHomeInstance().getAppKey());
        return intent;
    }
}
