#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# resources are linked with the app's by Debian's aapt into R classes and target/resources.ap_,
# which Robolectric reads through com/android/tools/test_config.properties.
set -e
T=$PWD/target
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
RES="" PKGS=""
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ]; then
        # aapt v1 does not know <id name="x"/>
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        RES="$RES -S $d/res"
    fi
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.vallevel.ghdfontlab
END
