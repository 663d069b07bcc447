#!/bin/sh
# Unpacks the support library's AARs (copied to target/aar by Maven), puts their classes in
# target/classes and has aapt compile the app's resources with theirs into target/app.ap_,
# writing R for the app and for each library package.
set -e
mkdir -p target/classes target/generated-sources/r
cd target/aar
res=""
packages=""
for aar in *.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$aar")
    if [ -f "$dir/classes.jar" ]; then (cd ../classes && jar xf "../aar/$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J ../generated-sources/r -F ../app.ap_ \
    --extra-packages "${packages#:}"
