console.log('earth');
