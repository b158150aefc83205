package app.maps.model.internal;

public interface Helper {
}
