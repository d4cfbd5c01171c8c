#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar-files, puts their classes into
# target/classes (Maven's compile and test class path), and runs aapt over src/main/res and the
# AARs' res/ folders to make R.java and the binary resources Robolectric reads.
# Usage: build/aapt.sh BASEDIR TARGETDIR [AARDIR]
#   With AARDIR (an already unpacked target/aar), only R.java and resources.ap_ are made in TARGETDIR.
set -euo pipefail
base=$1 target=$2 aar=${3:-}
fwres=/usr/share/android-framework-res/framework-res.apk
if [ -z "$aar" ]; then
	aar=$target/aar
	mkdir -p "$aar" "$target/classes"
	for f in "$target"/aar-files/*.aar; do
		name=$(basename "$f" .aar)
		unzip -qo "$f" -d "$aar/$name"
		if [ -f "$aar/$name/classes.jar" ]; then unzip -qo "$aar/$name/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
		for j in "$aar/$name"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }; done
	done
fi
res=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res+=(-A "$base/src/main/assets")   # assets (fonts, ...) go into the resource apk too
packages=()
for d in "$aar"/*/; do
	[ -d "$d/res" ] && res+=(-S "$d/res")
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	[ -n "$p" ] && packages+=("$p")
done
mkdir -p "$target/generated-sources/r" "$target/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fwres" \
	"${res[@]}" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/aapt/resources.ap_"
cp "$base/src/main/AndroidManifest.xml" "$target/aapt/AndroidManifest.xml"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/aapt/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_custom_package=com.lanvinex.miracle
PROPS
